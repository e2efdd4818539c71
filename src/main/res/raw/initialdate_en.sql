insert into Category (name) values ('Restaurants');
insert into Category (name) values ('Bars');
insert into Category (name) values ('Museums');
insert into Category (name) values ('Parks');
insert into Category (name) values ('Hotels');
